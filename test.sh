#!/usr/bin/env bash
# Builds every part and runs all tests, against a local PostgreSQL server that it sets up and stops.
set -euo pipefail
cd "$(dirname "$0")"
./db.sh start
trap './db.sh stop' EXIT
mvn -B test -Dapas.db.port="${APAS_DB_PORT:-55432}" -Dapas.db.name="${APAS_DB_NAME:-apas}" \
    -Dapas.db.user="${APAS_DB_USER:-apas}" -Dapas.db.password="${APAS_DB_PASSWORD:-apas}"
