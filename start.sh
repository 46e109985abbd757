#!/bin/bash
# Starts the program (after `mvn -B install`) on the current display with the Equinox launcher and its native
# library (splash screen). A restart the program asks for (File > New/Open database) starts it again.
# usage: ./start.sh [workspace folder]   (default: ~/.crm-workspace)
# The vendor's activation, version and update servers are outside: -server, -versionCheckUrl and -updateSite
# point the program at this machine, where nothing answers.
set -uo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
E=$ROOT/runtime/target/eclipse
"$ROOT/gen-config.sh" "$E" 2>/dev/null
OSGI=$(ls "$E"/plugins/org.eclipse.osgi-*.jar)
LAUNCHER=$(ls "$E"/plugins/org.eclipse.equinox.launcher-*.jar)
mkdir -p "$E/launcher"
unzip -qo "$(ls "$E"/plugins/org.eclipse.equinox.launcher.gtk.*.jar)" 'eclipse_*.so' -d "$E/launcher"
unzip -qo "$(ls "$E"/plugins/com.miberex.daisho.gui-*.jar | grep -v -- '-tests\.jar$')" splash.bmp -d "$E/launcher"   # the bundle, not its test fragment
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
while :; do
  java -Dosgi.framework="file:$OSGI" -Dosgi.compatibility.bootdelegation=true -jar "$LAUNCHER" --launcher.library "$E/launcher" -showsplash "$E/launcher/splash.bmp" \
    -install "$E" -configuration "file:$E/configuration/" -clean -data "${1:-$HOME/.crm-workspace}" -consoleLog \
    -server localhost -versionCheckUrl http://localhost/version.properties -updateSite http://localhost/update/
  rc=$?
  [ $rc -eq 23 ] || exit $rc   # 23: the program asked to be restarted
done
