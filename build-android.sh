#!/usr/bin/env bash
# Android glue for a plain Maven build; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aar (main) and target/aar-test (test).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) go into target/classes (target/test-classes for test AARs)
#  2. aapt compiles src/main/res + every AAR's res/ into target/resources.ap_ and writes R.java
#     for the app package and for every library package (--extra-packages)
#  3. writes com/android/tools/test_config.properties so Robolectric finds the manifest and the .ap_
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ]; then  # fresh machine: fetch the tools from Debian
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive \
      apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "build-android.sh: needs 'apt-get install aapt android-framework-res unzip'" >&2; exit 1
  fi
fi

unpack() { # $1 = dir with *.aar, $2 = where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; unzip -q "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    # an AAR that keeps its classes at its root (viewpagerindicator)
    if [ -n "$(find "$d" -maxdepth 1 -mindepth 1 -type d ! -name res ! -name libs ! -name META-INF ! -name jni ! -name assets)" ]; then
      (cd "$d" && find . -name '*.class' ! -path './libs/*' -exec cp --parents {} "$OLDPWD/$2" \;)
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
  done
}
res=() pkgs=()
unpack $T/aar-test $T/test-classes
res=(-S src/main/res) pkgs=()   # resources and R classes: the app's and the main AARs' only
unpack $T/aar $T/classes

mkdir -p $T/generated-sources/r
pkgs+=(com.fanzhou)   # the project's code imports com.fanzhou.R too
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
opts=()
# assets: src/main/assets plus the editor page's jQuery from the webjar (unpacked by Maven into target/webjars)
rm -rf $T/assets; mkdir -p $T/assets
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
for j in $T/webjars/META-INF/resources/webjars/jquery/*/jquery.min.js; do
  mkdir -p $T/assets/editor; cp "$j" $T/assets/editor/jquery.js
done
if [ -n "$(ls -A $T/assets)" ]; then opts+=(-A $T/assets); fi
if [ -n "$extra" ]; then opts+=(--extra-packages "$extra"); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  "${res[@]}" "${opts[@]}" -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
