#!/usr/bin/env bash
# Runs the Maven command it is given with the item-list and ad server stand-in up on 127.0.0.1:443:
# makes the server's key, a trust store and a hosts file that points items.example,
# android.vendor.example and ads.example at 127.0.0.1, hands the test JVM their flags through
# -DextraArgLine, and stops the server afterwards.
#   bash stubs/with-server.sh mvn -B test
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
pass=stubpass
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 2 -dname CN=items.example \
    -ext SAN=dns:items.example,dns:android.vendor.example,dns:ads.example \
    -storetype PKCS12 -keystore "$work/server.p12" -storepass "$pass" -keypass "$pass" 2> /dev/null
keytool -exportcert -alias stub -keystore "$work/server.p12" -storepass "$pass" -file "$work/server.crt" 2> /dev/null
keytool -importcert -noprompt -alias stub -file "$work/server.crt" \
    -storetype PKCS12 -keystore "$work/trust.p12" -storepass "$pass" 2> /dev/null
echo "127.0.0.1 items.example android.vendor.example ads.example" > "$work/hosts"

java "$here/server/StubServer.java" "$here/server/data" "$work/server.p12" "$pass" &
pid=$!
trap 'kill "$pid" 2> /dev/null || true; rm -rf "$work"' EXIT
for _ in $(seq 1 60); do
    if (exec 3<> /dev/tcp/127.0.0.1/443) 2> /dev/null; then break; fi
    kill -0 "$pid" 2> /dev/null || { echo "stub server did not start" >&2; exit 1; }
    sleep 0.5
done

"$@" "-DextraArgLine=-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/trust.p12 -Djavax.net.ssl.trustStorePassword=$pass"
