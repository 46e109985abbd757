#!/bin/bash
# Runs the tests inside the assembled program (after `mvn -B install`): the test application starts the
# platform, runs every *Test class of the test fragments and prints "N passed, N failed".
# Needs a display: run it on one, or under xvfb-run.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
E=$ROOT/runtime/target/eclipse
"$ROOT/gen-config.sh" "$E"
OSGI=$(ls "$E"/plugins/org.eclipse.osgi-*.jar)
LAUNCHER=$(ls "$E"/plugins/org.eclipse.equinox.launcher-*.jar)
WS=$(mktemp -d)
trap 'rm -rf "$WS"' EXIT
mkdir -p "$WS/home"
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
java -Dosgi.framework="file:$OSGI" -Dosgi.compatibility.bootdelegation=true -Duser.home="$WS/home" -Dderby.system.home="$WS" -jar "$LAUNCHER" \
  -install "$E" -configuration "file:$E/configuration/" -clean -data "$WS/workspace" \
  -application com.miberex.daisho.testrunner.app -consoleLog "$@"
