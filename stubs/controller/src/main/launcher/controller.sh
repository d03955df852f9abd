#!/bin/sh
# Stand-in controller launcher (stubs/controller): runs the Java gRPC server whose jar is appended to this file.
if [ -n "$JAVA_HOME" ] && [ -x "$JAVA_HOME/bin/java" ]; then JAVA="$JAVA_HOME/bin/java"; else JAVA=java; fi
exec "$JAVA" -Xmx512m -jar "$0" "$@"
