<?php
// Stand-in for the app's backend: profile.php (name, email) updates the signed-in user -> User.
require __DIR__ . '/_lib.php';

$u = user();
$name = trim(p('name', ''));
if ($name === '') fail('Please enter your name');
q('UPDATE users SET name = ?, email = ? WHERE id = ?', [$name, trim(p('email', '')), $u['id']]);
ok(user_out(q('SELECT * FROM users WHERE id = ?', [$u['id']])->fetch()), 'Profile updated');
