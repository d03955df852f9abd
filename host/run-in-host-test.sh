#!/usr/bin/env bash
# In-host test: starts the IDE (start.sh) with the plug-in and the test fragment of host/test-fragment
# on a new workspace under its own Xvfb display. The fragment prints one "IN-HOST-TEST PASS|FAIL ..."
# line per check and closes the workbench. Fails on any FAIL line, or when the test does not finish.
# Needs the build first (mvn package from the root).
set -uo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAGMENT="$(ls "$ROOT"/host/test-fragment/target/com.telnovia.desktop.eclipse.test-*.jar 2>/dev/null | head -1)"
if [ -z "$FRAGMENT" ]; then
    echo "run-in-host-test.sh: no test fragment jar: run the build (mvn package) first" >&2
    exit 1
fi

WORK="$(mktemp -d)"
LOG="$WORK/ide.log"
echo "run-in-host-test.sh: IDE log in $LOG"
env -u DISPLAY EXTRA_BUNDLES="$FRAGMENT" HOST_CONFIG="$WORK/configuration" \
    timeout "${IN_HOST_TEST_TIMEOUT:-300}" "$ROOT/start.sh" "$WORK/workspace" > "$LOG" 2>&1
rc=$?

grep "^IN-HOST-TEST " "$LOG"
echo "in-host: $(grep -c "^IN-HOST-TEST PASS" "$LOG") passed, $(grep -c "^IN-HOST-TEST FAIL" "$LOG") failed"
if ! grep -q "^IN-HOST-TEST DONE" "$LOG"; then
    echo "run-in-host-test.sh: the in-host test did not finish (exit code $rc); end of the IDE log:" >&2
    tail -n 80 "$LOG" >&2
    exit 1
fi
if grep -q "^IN-HOST-TEST FAIL" "$LOG"; then
    echo "run-in-host-test.sh: FAILED (IDE log: $LOG)" >&2
    exit 1
fi
echo "run-in-host-test.sh: all checks passed"
