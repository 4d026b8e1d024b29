#!/usr/bin/env bash
# Starts the stand-in matching service (stubs/MatchingService.java) on localhost, runs the command
# it is given, then stops the stand-in and exits with the command's status. With no command, it
# runs the stand-in in the foreground. Compiles the project and makes the stand-in's self-signed
# certificate in target/ first.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q compile
if [ ! -f target/stub-keystore.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=localhost -validity 3650 \
    -storetype PKCS12 -keystore target/stub-keystore.p12 -storepass changeit -keypass changeit
fi
start=(java -cp target/classes stubs/MatchingService.java)
if [ $# -eq 0 ]; then
  exec "${start[@]}"
fi
"${start[@]}" &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 120); do
  (exec 3<>"/dev/tcp/127.0.0.1/8443") 2>/dev/null && break
  kill -0 $stub || { echo "the matching stand-in did not start" >&2; exit 1; }
  sleep 0.5
done
"$@"
