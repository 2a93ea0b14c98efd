#!/usr/bin/env bash
# Stops the Parse Server started by start.sh (PostgreSQL keeps running).
RUN="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/run"
PID="$(cat "$RUN/parse.pid" 2>/dev/null || true)"
if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 1 10); do kill -0 "$PID" 2>/dev/null || break; sleep 1; done
  echo "Parse Server stopped."
fi
rm -f "$RUN/parse.pid"
