#!/usr/bin/env bash
# Installs if missing and starts what the service needs on this machine: PostgreSQL with the
# layers database and its schema, RabbitMQ, and the themes service stand-in (stubs/themes).
set -euo pipefail
cd "$(dirname "$0")"

missing=()
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v rabbitmq-server >/dev/null || missing+=(rabbitmq-server)
command -v curl >/dev/null || missing+=(curl)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# A socket lock left by a server that is no longer running (as in a restored machine image) stops the start.
pg_isready -q || rm -f /var/run/postgresql/.s.PGSQL.*.lock
service postgresql start
as_postgres() { su postgres -c "psql -tAc \"$1\""; }
[ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname='layers'")" = 1 ] ||
  as_postgres "CREATE ROLE layers LOGIN PASSWORD 'layers'"
[ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname='layers'")" = 1 ] ||
  as_postgres "CREATE DATABASE layers OWNER layers"
PGPASSWORD=layers psql -h localhost -U layers -d layers -q -f conf/schema.sql

rabbitmqctl -q status >/dev/null 2>&1 || service rabbitmq-server start
rabbitmqctl -q await_startup

if ! curl -sf -o /dev/null http://localhost:8089/themes.json; then
  setsid python3 -m http.server 8089 --bind 127.0.0.1 --directory stubs/themes >/dev/null 2>&1 < /dev/null &
  for _ in $(seq 50); do curl -sf -o /dev/null http://localhost:8089/themes.json && break; sleep 0.2; done
fi
echo "services ready"
