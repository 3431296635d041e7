#!/usr/bin/env bash
# Called by the Maven build (maven-antrun-plugin, phase generate-sources).
#  1. unpacks each AAR that maven-dependency-plugin copied into AAR_DIR/main and AAR_DIR/test
#     into AAR_DIR/main-unpacked/<aar name>/ and AAR_DIR/test-unpacked/<aar name>/
#  2. writes GEN_RES/values/theme_colors.xml: one style T_<rrggbb> per colour the custom theme
#     colour picker can store (ThemeColorActivity rounds each channel down to a multiple of 15 and
#     stores lower-case hex), plus the default T_1976D2
#  3. runs Debian's aapt over the app's res/, the generated res/ and the res/ of every main AAR that
#     has resources: R.java for the app package and for each such AAR package into R_DIR, and a
#     resource APK (resources.arsc, compiled XML, AndroidManifest.xml, assets) for Robolectric at
#     RESOURCE_APK.
# Usage: android-resources.sh AAR_DIR MANIFEST RES_DIR ASSETS_DIR R_DIR RESOURCE_APK GEN_RES
set -euo pipefail
aar_dir=$1 manifest=$2 app_res=$3 assets=$4 r_dir=$5 resource_apk=$6 gen_res=$7
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. unpack (an AAR is a zip: unzip is faster, the JDK's jar tool is always there)
for kind in main test; do
  rm -rf "$aar_dir/$kind-unpacked"
  for aar in "$aar_dir/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    out="$aar_dir/$kind-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$out"
    if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$out"; else (cd "$out" && jar xf "$aar"); fi
  done
done

# 2. the custom theme colour styles
rm -rf "$gen_res"
mkdir -p "$gen_res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  style() { echo "    <style name=\"T_$1\"><item name=\"colorPrimary\">#$1</item><item name=\"colorPrimaryDark\">#$1</item></style>"; }
  style 1976D2
  for r in $(seq 0 15 255); do
    for g in $(seq 0 15 255); do
      for b in $(seq 0 15 255); do
        style "$(printf '%02x%02x%02x' "$r" "$g" "$b")"
      done
    done
  done
  echo '</resources>'
} > "$gen_res/values/theme_colors.xml"

# 3. aapt
has_files() { [ -d "$1" ] && [ -n "$(find "$1" -type f -print -quit)" ]; }

res_args=(-S "$app_res" -S "$gen_res")   # the first -S wins when two define the same resource
asset_args=()
has_files "$assets" && asset_args+=(-A "$assets")
packages=()
while IFS= read -r aar_manifest; do
  dir=$(dirname "$aar_manifest")
  # only AARs that ship resources need an R class: the others' code references none
  if has_files "$dir/res"; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_manifest" | head -n 1)")
  fi
  if has_files "$dir/assets"; then
    asset_args+=(-A "$dir/assets")
  fi
done < <(find "$aar_dir/main-unpacked" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi

rm -rf "$r_dir"
mkdir -p "$r_dir" "$(dirname "$resource_apk")"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  "${extra_args[@]}" \
  -J "$r_dir" \
  -F "$resource_apk"
