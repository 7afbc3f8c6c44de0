#!/bin/bash
# Starts the app: runs the caller-lookup stub server on this machine's loopback (port 8787, the
# app's server_address setting), then MainActivity under Robolectric as its host, and writes a
# screenshot of its window to target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/LookupServer.java 8787 stubs/server/directory.txt target/notifications.log &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot=target/screenshot.png
echo "screenshot: target/screenshot.png"
