#!/bin/bash
# Starts the program (after `mvn -B install`) on the current display with the Equinox launcher.
# usage: ./start.sh [workspace folder]   (default: ~/.crm-workspace)
# The vendor's activation server is outside: the -server argument points the program's activation calls
# at this machine, where nothing answers.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
E=$ROOT/runtime/target/eclipse
"$ROOT/gen-config.sh" "$E" 2>/dev/null
OSGI=$(ls "$E"/plugins/org.eclipse.osgi-*.jar)
LAUNCHER=$(ls "$E"/plugins/org.eclipse.equinox.launcher-*.jar)
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
exec java -Dosgi.framework="file:$OSGI" -jar "$LAUNCHER" -install "$E" -configuration "file:$E/configuration/" -clean \
  -data "${1:-$HOME/.crm-workspace}" -consoleLog -server localhost
