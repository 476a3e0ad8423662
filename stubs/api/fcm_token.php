<?php
// Stand-in for the app's backend: fcm_token.php (token) stores the push token for the user.
require __DIR__ . '/_lib.php';

$u = user();
q('UPDATE users SET fcm_token = ? WHERE id = ?', [p('token', ''), $u['id']]);
ok(null, 'Token saved');
