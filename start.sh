#!/bin/sh
# Starts the online table server stand-in (stubs/server) in the background and the game in
# MicroEmulator's phone window; closing the window stops both. Build first: mvn -B package
# Usage: ./start.sh [holdem-demo.jad]   (default holdem.jad; BUILD_DIR=<dir> when built with -Dbuild.dir)
cd "$(dirname "$0")" || exit 1
B=${BUILD_DIR:-target}
JAD=$B/${1:-holdem.jad}
PORT=$(sed -n 's|^TABLE-SERVER-URL: http://127.0.0.1:\([0-9]*\)/.*|\1|p' "$JAD")
java -cp "$B/classes" TableServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$B/holdem.jar:$B/lib/*" org.microemu.app.Main GameMidlet --propertiesjad "$JAD"
