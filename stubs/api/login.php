<?php
// Stand-in for the app's backend: login.php (mobile, password) -> User with its token.
require __DIR__ . '/_lib.php';

$u = q('SELECT * FROM users WHERE mobile = ?', [trim(p('mobile', ''))])->fetch();
if (!$u || !password_verify(p('password', ''), $u['password'])) fail('Wrong mobile number or password');
ok(user_out($u), 'Login successful');
