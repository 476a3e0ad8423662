<?php
// Stand-in for the app's backend: change_password.php (old, new) for the signed-in user.
require __DIR__ . '/_lib.php';

$u = user();
if (!password_verify(p('old', ''), $u['password'])) fail('Old password is incorrect');
if (strlen(p('new', '')) < 6) fail('New password must be at least 6 characters');
q('UPDATE users SET password = ? WHERE id = ?', [password_hash(p('new'), PASSWORD_DEFAULT), $u['id']]);
ok(null, 'Password changed successfully');
