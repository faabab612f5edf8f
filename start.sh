#!/usr/bin/env bash
# The README's start command: starts the back-end stand-in (stubs/backend), launches the app under
# Robolectric signed in with a sample account, prints the store list once the first sync has
# finished, and stops the back end.
set -eu
cd "$(dirname "$0")"
java stubs/backend/TapperBackend.java &
backend=$!
trap 'kill $backend' EXIT
for i in $(seq 50); do
  (echo > /dev/tcp/127.0.0.1/8090) 2>/dev/null && break
  sleep 0.5
done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
