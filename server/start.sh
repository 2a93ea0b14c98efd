#!/usr/bin/env bash
# Starts the local Parse Server (and PostgreSQL 15) for Smart Living.
# Idempotent: anything that already runs is left alone.
set -euo pipefail

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$SERVER_DIR")"
RUN="$SERVER_DIR/run"
URL="http://127.0.0.1:1337/parse"
mkdir -p "$RUN"
exec 9>"$RUN/start.lock"; flock 9   # one start.sh at a time

as_postgres() { (cd /tmp && runuser -u postgres -- "$@"); }
health() { curl -s -o /dev/null -w '%{http_code}' "$URL/health" 2>/dev/null || true; }

# 1. node modules
if [ ! -d "$SERVER_DIR/node_modules" ]; then
  echo "Installing server node modules (npm ci)..."
  (cd "$SERVER_DIR" && npm ci --no-audit --no-fund --loglevel=error)
fi

# 2. PostgreSQL 15
if ! pg_lsclusters -h 2>/dev/null | grep -q '^15 \+main '; then
  pg_createcluster 15 main 9>&-
fi
if ! pg_ctlcluster 15 main status >/dev/null 2>&1; then
  echo "Starting PostgreSQL 15..."
  pg_ctlcluster 15 main start 9>&-   # no lock fd for the daemon
fi
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p 5432 && break
  sleep 1
done
pg_isready -q -h 127.0.0.1 -p 5432 || { echo "PostgreSQL does not answer on 127.0.0.1:5432" >&2; exit 1; }

# 3. role and database (first time only)
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='smartliving'")" != "1" ]; then
  as_postgres psql -q -c "CREATE ROLE smartliving LOGIN PASSWORD 'smartliving'"
fi
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname='smartliving'")" != "1" ]; then
  as_postgres psql -q -c "CREATE DATABASE smartliving OWNER smartliving"
fi

# 4. Parse Server
if [ "$(health)" != "200" ]; then
  # a parse-server left from before that is not healthy: replace it
  PID="$(cat "$RUN/parse.pid" 2>/dev/null || true)"
  if [ -n "$PID" ] && grep -qs parse-server "/proc/$PID/cmdline"; then
    kill "$PID"; sleep 2
  fi
  echo "Starting Parse Server..."
  # effective config: module and file paths made absolute
  ROOT="$ROOT" RUN="$RUN" node -e '
    const fs = require("fs"), path = require("path");
    const { ROOT, RUN } = process.env;
    const c = JSON.parse(fs.readFileSync(path.join(ROOT, "server/config.json"), "utf8"));
    c.emailAdapter.module = path.resolve(ROOT, c.emailAdapter.module);
    c.emailAdapter.options.file = path.resolve(ROOT, c.emailAdapter.options.file);
    c.logsFolder = path.join(RUN, "logs");
    fs.writeFileSync(path.join(RUN, "config.json"), JSON.stringify(c, null, 2));
  '
  # cwd run/: the fs files adapter stores under ./files, i.e. run/files
  (cd "$RUN" && exec setsid nohup node "$SERVER_DIR/node_modules/.bin/parse-server" \
    "$RUN/config.json" >>"$RUN/parse.log" 2>&1 </dev/null 9>&- & echo $! >"$RUN/parse.pid")
  for _ in $(seq 1 60); do
    [ "$(health)" = "200" ] && break
    sleep 1
  done
  if [ "$(health)" != "200" ]; then
    echo "Parse Server did not become healthy within 60 s. Log tail:" >&2
    tail -n 30 "$RUN/parse.log" >&2 || true
    exit 1
  fi
fi

echo "Parse Server is up at $URL"
