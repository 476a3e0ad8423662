<?php
// Stand-in for the app's backend: settings.php. GET -> the stored flat object of strings;
// POST merges the posted keys into it (the general and SEO forms each post a subset).
require __DIR__ . '/_lib.php';

$u = user();
if ($_SERVER['REQUEST_METHOD'] === 'POST') {
    foreach ($_POST as $k => $v) {
        q('INSERT OR REPLACE INTO settings (user_id, k, v) VALUES (?, ?, ?)', [$u['id'], (string)$k, (string)$v]);
    }
    ok(null, 'Settings saved');
}
$out = new stdClass();
foreach (q('SELECT k, v FROM settings WHERE user_id = ?', [$u['id']]) as $r) $out->{$r['k']} = $r['v'];
ok($out);
