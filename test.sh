#!/usr/bin/env bash
# Creates the database mediafinder, loads the stand-in's SQL and the schema, and runs the tests.
set -eu
cd "$(dirname "$0")"
psql -h localhost -U postgres -v ON_ERROR_STOP=1 -c 'DROP DATABASE IF EXISTS mediafinder WITH (FORCE)' -c 'CREATE DATABASE mediafinder'
psql -h localhost -U postgres -d mediafinder -v ON_ERROR_STOP=1 -q -f stubs/mediatypes.sql -f src/main/sql/mediafinder.sql
mvn -B test
