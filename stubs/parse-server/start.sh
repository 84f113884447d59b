#!/bin/sh
# Starts the Parse backend stand-in of the course app: PostgreSQL (Debian) with a real parse-server
# on 127.0.0.1:1337 in front of it, on a new database seeded with the store tables. Needs `npm ci`
# here first.
# Stop it with: kill $(cat parse-server.pid)
set -e
cd "$(dirname "$0")"
PG=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_ctlcluster "$PG" main start 2>/dev/null || true
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 ||
  su postgres -c "psql -qc \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null && sleep 1
rm -rf files
su postgres -c "dropdb --if-exists --force parse && createdb -O parse parse"

# The app id and client key are the app's parse_app_id and parse_client_id (res/values/strings.xml).
export PARSE_SERVER_APPLICATION_ID=travelers-course
export PARSE_SERVER_CLIENT_KEY=travelers-client-key
export PARSE_SERVER_MASTER_KEY=travelers-master-key
export PARSE_SERVER_DATABASE_URI=postgres://parse:parse@127.0.0.1:5432/parse
export PARSE_SERVER_URL=http://127.0.0.1:1337/parse
export PARSE_SERVER_FILES_ADAPTER=@parse/fs-files-adapter
nohup node_modules/.bin/parse-server --host 127.0.0.1 --port 1337 --mountPath /parse > parse-server.log 2>&1 &
echo $! > parse-server.pid
for i in $(seq 60); do
  curl -sf http://127.0.0.1:1337/parse/health > /dev/null && break
  sleep 1
done
node seed.js
