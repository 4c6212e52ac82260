#!/usr/bin/env bash
# Starts the app: the device stand-in on this machine, then the launcher screen under Robolectric.
# Usage: ./run.sh [seconds]   (the screen is saved to target/screenshot.png)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
java stubs/device/Device.java &
device=$!
trap 'kill $device' EXIT
mvn -B -q surefire:test -Dtest=RunApp -Drun.seconds="${1:-10}"
