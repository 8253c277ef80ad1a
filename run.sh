#!/bin/bash
# Builds the game (Maven compiles only what changed) and starts it in MicroEmulator's window, 240x320.
# game.jad gives the MIDlet its properties (the Logo shown at start). No display? Use: xvfb-run -a ./run.sh
set -e
cd "$(dirname "$0")"
mvn -q compile
if [ ! -f target/deps/microemu-javase-swing-2.0.4.jar ]; then
    mvn -q dependency:copy-dependencies -DoutputDirectory=target/deps
fi
exec java -cp "target/deps/*:target/classes" org.microemu.app.Main --resizableDevice 240 320 GameMidlet --propertiesjad game.jad
