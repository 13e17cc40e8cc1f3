#!/usr/bin/env bash
# Starts the game in MicroEmulator on a 320x240 screen with run/boxing.jad (or the .jad given first);
# other arguments go to MicroEmulator (e.g. --rms memory). Builds target/boxing.jar when it is missing or old.
set -euo pipefail
cd "$(dirname "$0")/.."
jad=run/boxing.jad
if [[ ${1:-} == *.jad ]]; then jad=$1; shift; fi
if [ ! -f target/boxing.jar ] || [ -n "$(find src/main stubs pom.xml -newer target/boxing.jar -print -quit)" ]; then
    mvn -q -B -DskipTests package
fi
me=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
# The stand-ins in boxing.jar must come before MicroEmulator; "." lets MicroEmulator find run/device.xml.
exec java -cp "target/boxing.jar:$me:." org.microemu.app.Main --logCallLocation false "$@" \
    --device run/device.xml BoxingMIDlet --propertiesjad "$jad"
