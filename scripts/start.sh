#!/usr/bin/env bash
# Starts the app on this machine under Robolectric (src/start: com.lj.fjw.start.Start) and takes
# typed commands. Run from the project root after `mvn -q test-compile`, with the backend
# stand-in running (mvn -q compile exec:java@backend). Settings, as system properties:
#   FJW_BASE_URL (default http://127.0.0.1:8080/) -> fjw.baseUrl and fjw.uploadVideoUrl
#   any other -D option given to this script is passed on (e.g. -Dfjw.denyPermissions=true).
set -euo pipefail
cd "$(dirname "$0")/.."
url=${FJW_BASE_URL:-http://127.0.0.1:8080/}
[ -f target/test.cp ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
android_all=$(tr ':' '\n' < target/test.cp | grep '/android-all-')
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.dependency.dir="$(dirname "$android_all")" \
    -Djava.io.tmpdir=target/tmp -Dfjw.baseUrl="$url" -Dfjw.uploadVideoUrl="$url" "$@" \
    -cp "target/test-classes:target/classes:$(cat target/test.cp):target/test-aar-classes" com.lj.fjw.start.Start
