#!/usr/bin/env bash
# Start command: the backend stand-in on 127.0.0.1:8080 and the watch gateway on 127.0.0.1:8282, then the app
# under Robolectric from its manifest's launcher (StartTour); a PNG of each screen reached goes to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/backend/Backend.java 8080 stubs/backend/data > target/backend.out 2>&1 &
backend=$!
java stubs/watch/WatchGateway.java 8282 stubs/watch/replies.txt > target/watch.out 2>&1 &
watch=$!
trap 'kill $backend $watch 2>/dev/null' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8080) 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dtest=StartTour -Dsurefire.failIfNoSpecifiedTests=false "$@"
ls target/screens
