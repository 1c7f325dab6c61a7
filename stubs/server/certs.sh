#!/usr/bin/env bash
# Build step for the stand-in server (stubs/server/standin), run by Maven at generate-test-resources.
# Stands in for the public DNS and certificate authority of the vendor's cloud: writes to the given
# folder (target/standin) a hosts file that points the code's fixed host names at 127.0.0.1 (for
# -Djdk.net.hosts.file), the server's key and certificate, whose SAN lists those names
# (server.p12), and a trust store holding that certificate (trust.p12, for
# -Djavax.net.ssl.trustStore). Password: standin.
set -euo pipefail
out=$1
names=(www.app-backend.example www.alarmservice.example www.service-host.example www.alarm-cloud.example
    www.sensor-portal.example www.thumbhost.example uploads.example www.alarmhub.example
    www.security-service.example www.alarmvendor.example www.services.example icanhazip.com localhost)
mkdir -p "$out"
printf '127.0.0.1 %s\n' "${names[@]}" > "$out/hosts"
# made again only when missing or older than this script (and its list of names)
if [ ! -f "$out/trust.p12" ] || [ "$0" -nt "$out/trust.p12" ]; then
    rm -f "$out/server.p12" "$out/server.crt" "$out/trust.p12"
    san=$(printf 'dns:%s,' "${names[@]}")ip:127.0.0.1
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -keypass standin
    keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass standin -file "$out/server.crt"
    keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/trust.p12" \
        -storetype PKCS12 -storepass standin
fi
