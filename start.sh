#!/bin/sh
# The start: runs MainActivity under Robolectric and reads commands from standard input (see AppStart.java).
# Usage: ./start.sh [launch-file]
set -e
cd "$(dirname "$0")"
mvn -q -o test-compile </dev/null 2>/dev/null || mvn -q test-compile </dev/null
[ -f target/start.cp ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/start.cp </dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native ${1:+-Dstart.file="$1"} \
  -cp target/test-classes:target/classes:$(cat target/start.cp) org.junit.runner.JUnitCore ru.syleno.audio.audioeditor.AppStart
