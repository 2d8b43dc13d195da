#!/bin/bash
# Build step of pom.xml. Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their
# classes into target/classes, and compiles all res/ with Debian's aapt (API 29
# framework) into target/generated-sources/r (R.java for the app and every
# library package) and target/resources.ap_. Writes the file Robolectric reads
# for binary resources.  Usage: aapt.sh <basedir>
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-unpacked; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
RES=(); PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows no <id name=".."/> shorthand, and rejects a format= on an
    # android: attr inside a declare-styleable (constraintlayout has those)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt 1 wants an id defined before a layout refers to it: make each "@id/" an "@+id/"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" --extra-packages "$EXTRA"
# R.java files carry long javadoc (about 2 MB each, one per package): drop it, javac is faster
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
