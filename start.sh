#!/usr/bin/env bash
# Starts an Eclipse 4.30 IDE with the plug-in installed: ./start.sh [workspace]
#
# The IDE is the one host/ resolves from Maven Central (host/target/eclipse/plugins); the plug-in's
# bundles are the jars the project's modules build. The IDE logs to this console. Without DISPLAY it
# runs on its own Xvfb display (the number is printed; `DISPLAY=:N import -window root shot.png`).
#
# Environment: EXTRA_BUNDLES  more bundle jars to install (space separated), e.g. the in-host test fragment
#              HOST_CONFIG    configuration folder (default host/target/run/configuration)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")" && pwd)"
WORKSPACE="$(mkdir -p "${1:-$HOME/telnovia-workspace}" && cd "${1:-$HOME/telnovia-workspace}" && pwd)"
PLUGINS="$ROOT/host/target/eclipse/plugins"
CONFIG="${HOST_CONFIG:-$ROOT/host/target/run/configuration}"

# Bundle jars of the project's modules, those that are built.
project_jars() {
    local m j
    for m in com.telnovia.desktop.core com.telnovia.desktop.eclipse com.telnovia.desktop.java com.telnovia.desktop.cpp thirdparty stubs/cdt stubs/lsp4e stubs/jsdt stubs/m2e stubs/buildship; do
        for j in "$ROOT/$m"/target/*.jar; do
            case "$(basename "$j")" in *-sources.jar|*-tests.jar|*-javadoc.jar|original-*) continue ;; esac
            [ -f "$j" ] && echo "$j"
        done
    done
}

if ! ls "$PLUGINS"/org.eclipse.equinox.launcher-*.jar >/dev/null 2>&1 || [ -z "$(project_jars)" ]; then
    echo "start.sh: building (mvn -DskipTests package) ..."
    (cd "$ROOT" && mvn -B -ntp -q -DskipTests package)
    ls "$PLUGINS"/org.eclipse.equinox.launcher-*.jar >/dev/null 2>&1 || (cd "$ROOT" && mvn -B -ntp -q -f host/pom.xml package)
fi

if ! { ldconfig -p 2>/dev/null || /sbin/ldconfig -p; } | grep -q 'libgtk-3.so.0'; then
    echo "start.sh: GTK 3 is missing: apt-get install libgtk-3-0 (.ci/run installs it)" >&2
    exit 1
fi

# configuration/config.ini: every bundle by absolute URL (Maven's file names are not bsn_version).
mkdir -p "$CONFIG"
bundles="$(python3 - "$PLUGINS"/*.jar $(project_jars) ${EXTRA_BUNDLES:-} <<'PY'
import re, sys, zipfile
start = {"org.eclipse.equinox.common": "@2:start", "org.apache.felix.scr": "@2:start",
         "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@4:start"}
refs = []
for jar in sys.argv[1:]:
    with zipfile.ZipFile(jar) as z:
        mf = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace") if "META-INF/MANIFEST.MF" in z.namelist() else ""
    m = re.search(r"^Bundle-SymbolicName: *([^;\r\n]+)", mf.replace("\r\n ", "").replace("\n ", ""), re.M)
    bsn = m.group(1).strip() if m else ""
    if bsn and bsn not in ("org.eclipse.osgi", "org.eclipse.equinox.launcher"):
        refs.append("reference:file:" + jar + start.get(bsn, ""))
print(",".join(refs))
PY
)"
cat > "$CONFIG/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.product=org.eclipse.platform.ide
osgi.instance.area=file:$WORKSPACE/
EOF

XVFB_PID=""
if [ -z "${DISPLAY:-}" ]; then
    command -v Xvfb >/dev/null || { echo "start.sh: no DISPLAY and no Xvfb: apt-get install xvfb xauth" >&2; exit 1; }
    n=90
    while [ -e "/tmp/.X$n-lock" ] || [ -e "/tmp/.X11-unix/X$n" ]; do n=$((n + 1)); done
    Xvfb ":$n" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
    XVFB_PID=$!
    export DISPLAY=":$n"
    for _ in $(seq 50); do [ -e "/tmp/.X11-unix/X$n" ] && break; sleep 0.1; done
    echo "start.sh: Xvfb on DISPLAY=$DISPLAY"
fi
JAVA_PID=""
TAIL_PID=""
trap 'for p in $JAVA_PID $TAIL_PID $XVFB_PID; do kill "$p" 2>/dev/null || true; done; rm -f "${STARTED:-}"; true' EXIT
trap 'exit 130' INT TERM

echo "start.sh: workspace $WORKSPACE"
# The plug-in writes its own log under ~/.<vendor>/desktop/plugin/logs: show the new one here too.
STARTED="$(mktemp)"
(for _ in $(seq 300); do
    f="$(find "$HOME"/.*/desktop/plugin/logs -name '*.log.0' -newer "$STARTED" 2>/dev/null | head -1)"
    [ -n "$f" ] && exec tail -n +1 -f "$f"
    sleep 1
done) &
TAIL_PID=$!
# The launcher (unlike `java -jar org.eclipse.osgi`) exits the JVM when the workbench closes.
"${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dosgi.framework="file:$(ls "$PLUGINS"/org.eclipse.osgi-*.jar | head -1)" \
    -jar "$(ls "$PLUGINS"/org.eclipse.equinox.launcher-*.jar | head -1)" -install "$ROOT/host/target/eclipse" \
    -configuration "file:$CONFIG/" -data "$WORKSPACE" -consoleLog -clean &
JAVA_PID=$!
wait "$JAVA_PID"
