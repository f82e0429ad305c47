#!/usr/bin/env bash
# The app's backend on this machine: PostgreSQL 15 in a throwaway cluster and Parse Server (npm,
# pinned by package-lock.json), both on 127.0.0.1 with ports of their own (parse.env).
#   backend/servidor.sh start   installs what is missing, starts both, waits for /parse/health
#   backend/servidor.sh stop    stops both
set -euo pipefail
dir=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$dir")
set -a
. "$dir/parse.env"
set +a
run=/tmp/vo2max-backend
pgbin=/usr/lib/postgresql/15/bin
url=http://127.0.0.1:$PARSE_PORT/parse

com_postgres() {
  su postgres -s /bin/bash -c "$1"
}

start() {
  if curl -sf "$url/health" >/dev/null 2>&1; then
    echo "backend: already running at $url"
    return
  fi
  if [ ! -x "$pgbin/initdb" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
  fi
  if [ ! -x "$dir/node_modules/.bin/parse-server" ]; then
    (cd "$dir" && npm ci --no-audit --no-fund --loglevel=error)
  fi
  stop >/dev/null 2>&1 || true
  rm -rf "$run"
  mkdir -p "$run"
  chown postgres "$run"
  com_postgres "$pgbin/initdb -D $run/pg -U postgres -A trust" >/dev/null
  com_postgres "$pgbin/pg_ctl -D $run/pg -l $run/pg.log -w -o '-p $PG_PORT -k $run -c listen_addresses=127.0.0.1' start" >/dev/null
  com_postgres "$pgbin/createdb -h 127.0.0.1 -p $PG_PORT vo2max"
  cd "$run"
  nohup "$dir/node_modules/.bin/parse-server" \
    --appId "$PARSE_SERVER_APPLICATION_ID" --masterKey "$PARSE_SERVER_MASTER_KEY" \
    --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/vo2max" \
    --host 127.0.0.1 --port "$PARSE_PORT" --mountPath /parse --serverURL "$url" \
    --cloud "$top/stubs/cloud/main.js" \
    --push "{\"adapter\": \"$top/stubs/push/adapter.js\"}" \
    --middleware "$dir/clientPush.js" \
    --allowClientClassCreation true --allowCustomObjectId true --enforcePrivateUsers false \
    > "$run/parse.log" 2>&1 &
  echo $! > "$run/parse.pid"
  for _ in $(seq 1 60); do
    if curl -sf "$url/health" >/dev/null 2>&1; then
      echo "backend: Parse Server at $url, PostgreSQL on 127.0.0.1:$PG_PORT"
      return
    fi
    sleep 1
  done
  echo "backend: Parse Server did not start; $run/parse.log says:" >&2
  tail -20 "$run/parse.log" >&2
  exit 1
}

stop() {
  if [ -f "$run/parse.pid" ]; then
    pid=$(cat "$run/parse.pid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 20); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.5
    done
    kill -9 "$pid" 2>/dev/null || true
    rm -f "$run/parse.pid"
  fi
  if [ -f "$run/pg/postmaster.pid" ]; then
    com_postgres "$pgbin/pg_ctl -D $run/pg -m fast stop" || true
  fi
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
