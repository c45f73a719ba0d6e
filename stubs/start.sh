#!/usr/bin/env bash
# Starts the app on the host runner (stub.host.HostRunner) with the server stand-in, the app's host
# names pointed at this machine by stubs/hosts. Commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2 </dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stub.host.HostRunner
