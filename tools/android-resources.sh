#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by the pom at generate-sources):
# unpacks the AndroidX/Material AARs that the pom copied to target/aars, puts their classes where
# compile and tests see them, compiles the app's resources and theirs with Debian's aapt into the
# package Robolectric loads (R classes for the library packages only: the app keeps its R.java),
# and makes the stand-in server's certificate, trust store and hosts file (target/stub).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/stub"

res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  out="$T/classes"
  case "$(basename "$aar")" in androidx.test.*) out="$T/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects three aapt2-era forms: patch the unpacked copies
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" --custom-package "${pkgs[0]}" --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvilix.switchboard
PROPS

# The stand-in answers under the code's host names on this machine
echo "127.0.0.1 localhost switchboard.example relay.example api.relay.example" > "$T/stub/hosts"
if [ ! -f "$T/stub/stub.pem" ]; then
  rm -f "$T"/stub/*.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=switchboard.example \
    -ext SAN=dns:switchboard.example,dns:relay.example,dns:api.relay.example,dns:localhost \
    -keystore "$T/stub/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stub -keystore "$T/stub/stub.p12" -storepass changeit -file "$T/stub/stub.crt"
  keytool -importcert -noprompt -alias stub -file "$T/stub/stub.crt" \
    -keystore "$T/stub/truststore.p12" -storetype PKCS12 -storepass changeit
  openssl pkcs12 -in "$T/stub/stub.p12" -passin pass:changeit -nodes -out "$T/stub/stub.pem"
fi
