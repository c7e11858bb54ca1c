#!/bin/bash
# Build step run by Maven at generate-sources: stages the sources that are in the build,
# unpacks the AARs, builds the resources with aapt (package byte 0x70) and writes
# Robolectric's test config. $1: the pom's staging.excludes, one glob a line.
set -euo pipefail
T=target
root=$(pwd)

# 1. Stage the sources: every file of src/main/java and stubs/ but the excluded ones.
rm -rf $T/staged && mkdir -p $T/staged
excludes=()
while read -r line; do line=$(echo "$line" | xargs); [ -n "$line" ] && excludes+=("$line"); done <<< "${1:-}"
for dir in src/main/java stubs; do
  [ -d $dir ] || continue
  (cd $dir && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
    skip=0
    for e in "${excludes[@]+"${excludes[@]}"}"; do
      case "$f" in $e) skip=1; break;; esac
    done
    [ $skip = 1 ] && continue
    mkdir -p "$T/staged/$(dirname "$f")"
    ln -sf "$root/$dir/$f" "$T/staged/$f"
  done
done

# 2. Unpack the AARs: classes into the class path, res folders and packages for aapt.
mkdir -p $T/classes $T/test-classes $T/aar-x
res_args=(); packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar-x/$name
  if [ ! -d "$x" ]; then mkdir -p "$x" && unzip -qo "$aar" -d "$x"; fi
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $T/classes
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $T/test-aar/*.aar; do
  x=$T/aar-x/$(basename "$aar" .aar); mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  unzip -qo "$x/classes.jar" -d $T/test-classes
done

# 3. Resources: aapt builds package 0x7f; MovePackage moves it to 0x70.
gen=$T/gen-r; rm -rf $gen && mkdir -p $gen
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]+"${assets[@]}"}" -I /usr/share/android-framework-res/framework-res.apk -J $gen \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
java tools/MovePackage.java $T/resources.ap_ 0x70
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
(cd $gen && find . -name R.java) | while read -r f; do
  mkdir -p "$T/generated-sources/r/$(dirname "$f")"
  sed 's/0x7f/0x70/g' "$gen/$f" > "$T/generated-sources/r/$f"
done

# 4. Robolectric's config.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.torbedor.cartoonreader
CFG
