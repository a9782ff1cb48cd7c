#!/usr/bin/env bash
# Starts the program: the stub server as a process, then the launcher activity under Robolectric
# (GlobalContext as the Application) against it; prints what the first screen shows and writes
# target/first-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp "target/test-classes:$(cat target/classpath.txt)" stubserver.StubServer "$port" &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -q -B surefire:test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dsurefire.useFile=false -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dstub.url=http://127.0.0.1:$port/"
