#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class path (target/classes, target/test-classes) and runs Debian's aapt (v1)
# to make R.java for every R package plus the resource package (.ap_) that
# Robolectric loads in binary mode.  Run by exec-maven-plugin (generate-sources).
#
# usage: tools/android-prep.sh TARGET_DIR APP_EXTRA_PACKAGES
#   TARGET_DIR          ${project.build.directory}
#   APP_EXTRA_PACKAGES  colon-separated extra R packages of the app itself
# env:  AAPT (default aapt), FRAMEWORK_RES (default Debian's framework-res.apk)
set -euo pipefail
target=$1
app_extra=${2:-}
aapt=${AAPT:-aapt}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# unzip ARCHIVE DEST: extract with unzip if present, else with the JDK's jar tool
extract() {
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    mkdir -p "$2" && (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$(realpath "$1")")
  fi
}

# explode AARS_DIR UNPACK_DIR CLASSES_DIR: each AAR into UNPACK_DIR/<name>/,
# its classes.jar and libs/*.jar into CLASSES_DIR
explode() {
  local from=$1 to=$2 classes=$3 aar name
  rm -rf "$to"; mkdir -p "$to" "$classes"
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    extract "$aar" "$to/$name"
    for jar in "$to/$name/classes.jar" "$to/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes"; fi
    done
  done
}

explode "$target/aar-files"      "$target/aar"      "$target/classes"
explode "$target/aar-files-test" "$target/aar-test" "$target/test-classes"

# resource dirs: the app first (it wins), then every AAR that has resources;
# R packages: the app's extra ones plus each AAR whose R.txt is not empty
res_args=(-S src/main/res)
packages=$app_extra
for dir in "$target"/aar/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    case ":$packages:" in *":$pkg:"*) ;; *) packages=${packages:+$packages:}$pkg ;; esac
  fi
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/r-txt"
set -x
"$aapt" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$packages" \
  -J "$gen" --output-text-symbols "$target/r-txt" \
  -F "$target/resources.ap_"
