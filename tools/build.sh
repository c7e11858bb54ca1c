#!/bin/bash
# Build step run by Maven at generate-sources: stages the sources that are in the build,
# unpacks the AARs, builds the resources with aapt (package byte 0x70) and writes
# Robolectric's test config. $1, $2: the pom's staging.excludes and staging.test.excludes, one
# glob a line.
set -euo pipefail
T=target
root=$(pwd)

# 1. Stage the sources: every file of src/main/java and stubs/ (src/test/java for the tests) but
# the excluded ones.
stage() { # stage TARGET EXCLUDES DIR...
  local to=$1 list=$2 line dir f e skip; shift 2
  rm -rf "$to" && mkdir -p "$to"
  local excludes=()
  while read -r line; do line=$(echo "$line" | xargs); [ -n "$line" ] && excludes+=("$line"); done <<< "$list"
  for dir in "$@"; do
    [ -d $dir ] || continue
    (cd $dir && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
      skip=0
      for e in "${excludes[@]+"${excludes[@]}"}"; do
        case "$f" in $e) skip=1; break;; esac
      done
      [ $skip = 1 ] && continue
      mkdir -p "$to/$(dirname "$f")"
      ln -sf "$root/$dir/$f" "$to/$f"
    done
  done
}
stage $T/staged "${1:-}" src/main/java stubs
stage $T/staged-test "${2:-}" src/test/java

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

# 3. Resources: aapt builds package 0x7f; MovePackage moves it to 0x70. aapt needs attr at type 1,
# which R gives to anim (attr is 3): the public ids are swapped for aapt and swapped back after.
gen=$T/gen-r; rm -rf $gen $T/res && mkdir -p $gen && cp -r src/main/res $T/res
sed -i -E 's/id="0x70(01|03)/id="0x70\1@/; s/id="0x7001@/id="0x7003/; s/id="0x7003@/id="0x7001/' $T/res/values/*.xml
# aapt only takes a public id that values declare: declare those that no values file does.
python3 - $T/res/values <<'PY'
import glob, re, sys
text = ''.join(open(f, encoding='utf-8').read() for f in glob.glob(sys.argv[1] + '/*.xml'))
declared = set(re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"', text) + re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="id"', text))
public = re.findall(r'<public\s+type="id"\s+name="([^"]+)"', text)
with open(sys.argv[1] + '/ids_public_generated.xml', 'w') as out:
    out.write('<resources>\n' + ''.join('    <item type="id" name="%s"/>\n' % n for n in sorted(set(public) - declared)) + '</resources>\n')
PY
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${res_args[@]}" \
  "${assets[@]+"${assets[@]}"}" -I /usr/share/android-framework-res/framework-res.apk -J $gen \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
java tools/MovePackage.java $T/resources.ap_ 0x70 1 3
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
(cd $gen && find . -name R.java) | while read -r f; do
  mkdir -p "$T/generated-sources/r/$(dirname "$f")"
  sed -E 's/0x7f0([13])/0x70@\1/g; s/0x70@1/0x7003/g; s/0x70@3/0x7001/g; s/0x7f/0x70/g' "$gen/$f" > "$T/generated-sources/r/$f"
done

# 4. Robolectric's config.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.torbedor.cartoonreader
CFG
