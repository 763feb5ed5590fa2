#!/usr/bin/env bash
# The local PostgreSQL server that the tests and the starts use: its own data folder, on loopback only.
#   ./db.sh start   install PostgreSQL if absent, start it, (re)create the database from the schema
#   ./db.sh stop    stop it
# Settings (environment): APAS_DB_PORT (55432), APAS_DB_NAME (apas), APAS_DB_USER (apas),
# APAS_DB_PASSWORD (apas), APAS_PGDATA (/tmp/apas-pgdata).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${APAS_DB_PORT:-55432}
NAME=${APAS_DB_NAME:-apas}
USER_=${APAS_DB_USER:-apas}
PASSWORD=${APAS_DB_PASSWORD:-apas}
DATA=${APAS_PGDATA:-/tmp/apas-pgdata}

bindir() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

case "${1:-}" in
start)
    if [ -z "$(bindir)" ]; then
        apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
    fi
    BIN=$(bindir)
    if [ ! -f "$DATA/PG_VERSION" ]; then
        mkdir -p "$DATA"
        [ "$(id -u)" = 0 ] && chown postgres "$DATA"
        as_pg "$BIN/initdb" -D "$DATA" -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null
    fi
    if ! as_pg "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
        as_pg "$BIN/pg_ctl" -D "$DATA" -w -l "$DATA/server.log" \
            -o "-p $PORT -k $DATA -c listen_addresses=127.0.0.1" start >/dev/null
    fi
    PSQL="$BIN/psql -q -v ON_ERROR_STOP=1 -h $DATA -p $PORT -U postgres"
    as_pg $PSQL -d postgres -c "DROP DATABASE IF EXISTS $NAME" 2>/dev/null
    as_pg $PSQL -d postgres -c "CREATE ROLE $USER_ LOGIN" 2>/dev/null || true
    as_pg $PSQL -d postgres -c "ALTER ROLE $USER_ PASSWORD '$PASSWORD'"
    as_pg $PSQL -d postgres -c "CREATE DATABASE $NAME OWNER $USER_"
    PGPASSWORD=$PASSWORD $BIN/psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p "$PORT" -U "$USER_" -d "$NAME" \
        -f 003_dbfactory/src/main/resources/apas-schema.sql
    echo "PostgreSQL on 127.0.0.1:$PORT, database $NAME, user $USER_"
    ;;
stop)
    BIN=$(bindir)
    if [ -n "$BIN" ] && [ -f "$DATA/PG_VERSION" ]; then
        as_pg "$BIN/pg_ctl" -D "$DATA" -m fast stop >/dev/null 2>&1 || true
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
