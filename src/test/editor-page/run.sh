#!/usr/bin/env bash
# Runs the editor page (src/main/assets/editor/editor.html, with the build's jQuery) in headless Chromium
# together with page-test.js, which makes the calls HtmlEditorBridge makes and writes PASS or FAIL into the page.
# Needs target/assets/editor/jquery.js (made by the build). Prints the outcome; exits non-zero on failure.
set -euo pipefail
cd "$(dirname "$0")/../../.."
if ! command -v chromium >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq chromium >/dev/null
fi
dir=$(mktemp -d)
trap 'rm -rf "$dir"' EXIT
cp src/main/assets/editor/editor.html target/assets/editor/jquery.js "$dir"/
cp src/test/editor-page/page-test.js "$dir"/
sed 's#</body>#<script src="page-test.js"></script></body>#' "$dir"/editor.html > "$dir"/test.html
timeout 120 chromium --headless --no-sandbox --disable-gpu --disable-dev-shm-usage --disable-quic --no-first-run \
  --disable-background-networking --disable-component-update --disable-sync --user-data-dir="$dir/profile" \
  --allow-file-access-from-files --virtual-time-budget=5000 --dump-dom "file://$dir/test.html" \
  > "$dir/dom.html" 2> "$dir/chromium.log" || true
result=$(sed -n 's#.*<pre id="page-test">\([^<]*\)</pre>.*#\1#p' "$dir/dom.html")
if [ "$result" = "PASS" ]; then
  echo "editor page (headless Chromium): PASS"
else
  echo "editor page (headless Chromium): FAIL ${result:-no result}" >&2
  tail -5 "$dir/chromium.log" >&2
  exit 1
fi
