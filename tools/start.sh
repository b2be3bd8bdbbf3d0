#!/usr/bin/env bash
# The start command: builds, then runs the app under Robolectric with this terminal as the device
# (com.talviren.ixnetix.StartApp; type "help" at its prompt). Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q "$@" test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -XX:TieredStopAtLevel=1 \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.talviren.ixnetix.StartApp
