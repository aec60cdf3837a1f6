#!/usr/bin/env bash
# Build step, run by pom.xml after the AARs are copied into target/aar: unpacks them, puts each AAR's classes on
# the class path (target/classes), links src/main/res with every AAR's res/ against the API 29
# framework into the resource APK that Robolectric loads, and writes the R classes of the project's
# packages and of each AAR's package (info.myun.deepaiapp.R is the project's own and not generated).
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=info.myun.privacy:info.myun.webapp.app
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" >/dev/null 2>&1 || [ $? = 11 ]
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  # aapt reads <item type="id"> where newer AARs write <id>
  [ -d "$aar"res ] && res+=(-S "$aar"res) && sed -i 's/<id name=/<item type="id" name=/' "$aar"res/values/*.xml 2>/dev/null || true
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
  [ -n "$package" ] && packages=$packages:$package
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/com/luotianai/R.java"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.luotianai
PROPERTIES
