#!/usr/bin/env bash
# Builds the app's jar and a jad for it, starts the server stand-in (stubs/) and then opens the
# MIDlet suite in MicroEmulator's phone window (org.microemu.app.Main; needs a display, e.g. Xvfb),
# whose launcher lists it ("Roshan") and can start it again. This is the one start.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The jad: app.jad's properties (server and web addresses) and the jar that holds the suite.
{ cat app.jad; echo "MIDlet-Jar-URL: roshan-1.0.jar"; echo "MIDlet-Jar-Size: $(stat -c %s target/roshan-1.0.jar)"; } > target/roshan.jad
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" stubserver.StubServer stubs/data 5070 5080 &
SERVER=$!
PHONE=
trap 'kill $SERVER $PHONE 2>/dev/null' EXIT INT TERM
# The stand-in phone: a camera (media stand-in in stubs/java) and MicroEmulator's JSR-75 file system.
java -Dmicroedition.media.version=1.1 -Dsupports.video.capture=true -cp "$CP" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem target/roshan.jad &
PHONE=$!
wait $PHONE
