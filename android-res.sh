#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar, puts their classes on the class paths, and makes R
# and the resources apk with aapt, for this package and each AAR's package, for Robolectric.
set -e
t=$1
res=(-S src/main/res) packages=()
for aar in "$t"/aar/*/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  if [[ $aar == "$t"/aar/test/* ]]; then unzip -qo "$d/classes.jar" -d "$t/test-classes"; continue; fi
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p "$t/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.inmobi.inappcore
END
