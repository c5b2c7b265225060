#!/bin/bash
# Unpacks every aar that Maven copied to target/aar: its classes go into target/classes, its resources
# into the aapt run that writes R for the app and each library package, and the resource apk.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes/com/android/tools
res=(); pk=()
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=%s\n' \
  "$PWD" "$PWD" in.lantevio.www.smartlearningin > target/classes/com/android/tools/test_config.properties
# TLS for the local server of stubs/localserver (once): its key for localhost and 127.0.0.1, the
# certificate as PEM (for curl --cacert) and a trust store holding it, which the tests' JVM names.
ks=target/localserver
if [ ! -f $ks/truststore.p12 ]; then
  mkdir -p $ks; rm -f $ks/keystore.p12
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore $ks/keystore.p12 -storetype PKCS12 -storepass localserver
  keytool -exportcert -rfc -alias localhost -keystore $ks/keystore.p12 -storepass localserver -file $ks/localhost.pem
  keytool -importcert -noprompt -alias localhost -file $ks/localhost.pem -keystore $ks/truststore.p12 \
    -storetype PKCS12 -storepass localserver
fi
