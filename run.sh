#!/usr/bin/env bash
# Builds the app and starts it as a MIDlet in MicroEmulator.
#   ./run.sh            the phone window (org.microemu.app.Main; needs a display, e.g. Xvfb)
#   ./run.sh headless   without a window (org.microemu.app.Headless)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
MAIN=org.microemu.app.Main
if [ "${1:-}" = headless ]; then MAIN=org.microemu.app.Headless; fi
exec java -cp "$CP" "$MAIN" --appclassloader system --propertiesjad app.jad com.quavovia.Roshan.LanguageMidlet
