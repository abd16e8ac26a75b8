#!/usr/bin/env bash
# Stand-in wrapper: runs the given command against the local Firestore emulator (emulator.js) with the
# stand-in credentials (credentials.json), then stops the emulator.
# Usage: stubs/firestore/run.sh COMMAND [ARG...]
set -eu
dir=$(cd "$(dirname "$0")" && pwd)
(cd "$dir" && npm ci --no-audit --no-fund --loglevel=error)
export FIRESTORE_PORT=${FIRESTORE_PORT:-8686}
export FIRESTORE_EMULATOR_HOST=127.0.0.1:$FIRESTORE_PORT
export GOOGLE_CLOUD_PROJECT=${GOOGLE_CLOUD_PROJECT:-winner21}
export GOOGLE_APPLICATION_CREDENTIALS=$dir/credentials.json
if (exec 3<>"/dev/tcp/127.0.0.1/$FIRESTORE_PORT") 2>/dev/null; then
	echo "port $FIRESTORE_PORT is in use: set FIRESTORE_PORT to a free one" >&2
	exit 1
fi
node "$dir/emulator.js" &
trap "kill $!" EXIT
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$FIRESTORE_PORT") 2>/dev/null && break; sleep 0.2; done
"$@"
