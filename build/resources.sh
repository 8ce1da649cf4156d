#!/usr/bin/env bash
# Makes what the Android build tools would: unpacks the AARs that the pom copied to target/aars (their
# classes go to target/classes), compiles the app's and the libraries' resources with Debian's aapt into
# R.java (one per package with resources) and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Libraries before the ones they depend on: with several -S, the leftmost wins.
ORDER="material preference appcompat appcompat-resources viewpager2 recyclerview fragment activity
 constraintlayout coordinatorlayout cardview transition dynamicanimation drawerlayout vectordrawable-animated
 vectordrawable viewpager legacy-support-core-utils loader cursoradapter customview core annotation-experimental
 documentfile localbroadcastmanager print interpolator tracing versionedparcelable savedstate lifecycle-runtime
 lifecycle-viewmodel lifecycle-viewmodel-savedstate lifecycle-livedata lifecycle-livedata-core core-runtime
 picasso calligraphy3 viewpump volley"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
unpack() { # $1 aar, $2 folder, $3 classes folder
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$3"
  done
  return 0
}
RES=(-S src/main/res)
PACKAGES=()
for name in $ORDER; do
  dir="$T/aar/$name"
  unpack "$T/aars/$name.aar" "$dir" "$T/classes"
  [ -d "$dir/res" ] || continue
  # aapt 1 does not read some newer resource syntax: rewrite it to the older equivalent.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  RES+=(-S "$dir/res")
  PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
unpack "$T/test-aars/monitor.aar" "$T/test-aars/monitor" "$T/test-aars/classes"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${RES[@]}" -A src/main/assets --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pritetia.konachananimewallpapers2
PROPS
