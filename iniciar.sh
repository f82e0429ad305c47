#!/usr/bin/env bash
# Starts the app: the local backend when it is not running, then PpiActivity under Robolectric,
# signed in as USER; prints what each page shows.   ./iniciar.sh USER PASSWORD
set -euo pipefail
cd "$(dirname "$0")"
if [ $# -ne 2 ]; then
  echo "usage: ./iniciar.sh USER PASSWORD" >&2
  exit 2
fi
bash backend/servidor.sh start
mvn -q -B test -Dtest=IniciApp -Dsurefire.failIfNoSpecifiedTests=false -Dvo2max.usuari="$1" -Dvo2max.pass="$2" \
  | grep -v "Robolectric\] WARN"
