#!/usr/bin/env bash
# The README's start command. Stand-ins for what this machine lacks: it builds the launcher and
# the stand-in app's jars (stubs/app), serves them with the version descriptor and a request-settings
# file from a stand-in version server (python3 -m http.server on 127.0.0.1), writes a scratch home
# whose som.properties points the launcher at that server, and runs the launcher with the given
# arguments (under Xvfb when there is no display). Its exit status is the launcher's.
#   SOM_WORK  scratch folder (default target/stub-run)   SOM_PORT  server port (default 8765)
#   SOM_VERSION  the version the server offers (default 1.0.0)
set -euo pipefail
cd "$(dirname "$0")/.."
work=${SOM_WORK:-$PWD/target/stub-run}
port=${SOM_PORT:-8765}
version=${SOM_VERSION:-1.0.0}
server=$work/server
mkdir -p "$work/classes" "$server" "$work/home" "$work/install"

mvn -q package -DskipTests
javac -cp target/appmain-launcher.jar -d "$work/classes" stubs/app/stubapp/*.java
(cd "$work/classes" && jar cf "$server/stub-app-$version.jar" stubapp/StubApp.class stubapp/StubLogin.class \
  && jar cf "$server/stub-tray-$version.jar" stubapp/StubTray.class)
printf 'version=%s\njars=stub-app-%s.jar,stub-tray-%s.jar\n' "$version" "$version" "$version" > "$server/version.properties"
[ -f "$server/request.properties" ] || printf 'partner=requested\n' > "$server/request.properties"

for mode in app tray; do
  printf '%s.version.check.url=http://127.0.0.1:%s/version.properties\n' "$mode" "$port"
done > "$work/home/som.properties"
printf 'app.startClass=stubapp.StubApp\napp.loginClass=stubapp.StubLogin\ntray.startClass=stubapp.StubTray\n' >> "$work/home/som.properties"
[ -f "$work/som.properties" ] && cat "$work/som.properties" >> "$work/home/som.properties"

if ! python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null; then
  python3 -m http.server "$port" --bind 127.0.0.1 --directory "$server" >"$work/server.log" 2>&1 &
  trap 'kill $! 2>/dev/null' EXIT
  sleep 1
fi

run=(java -Duser.home="$work/home" -Dsom.exe.path="$work/install/launcher.exe"
  -Xshare:off -Djava.system.class.loader=appmain.LauncherClassLoader --add-opens java.base/java.net=ALL-UNNAMED
  --add-exports jdk.crypto.ec/sun.security.ec=ALL-UNNAMED
  -cp target/appmain-launcher.jar appmain.Launcher "$@")
if [ -z "${DISPLAY:-}" ]; then run=(xvfb-run -a "${run[@]}"); fi
set +e
"${run[@]}"
status=$?
echo "launcher exit status: $status"
exit $status
