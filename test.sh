#!/usr/bin/env bash
# Builds every part and runs all tests.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test
