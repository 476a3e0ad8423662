<?php
// Stand-in for the app's backend: register.php (name, mobile, email, password) -> User with a new token.
require __DIR__ . '/_lib.php';

$name = trim(p('name', ''));
$mobile = trim(p('mobile', ''));
$pass = p('password', '');
if ($name === '' || !preg_match('/^\d{10}$/', $mobile) || $pass === '') {
    fail('Please enter your name, a 10-digit mobile number and a password');
}
if (q('SELECT id FROM users WHERE mobile = ?', [$mobile])->fetch()) fail('This mobile number is already registered');
q('INSERT INTO users (name, mobile, email, password, token, created_at) VALUES (?, ?, ?, ?, ?, ?)',
    [$name, $mobile, trim(p('email', '')), password_hash($pass, PASSWORD_DEFAULT), bin2hex(random_bytes(20)), now()]);
ok(user_out(q('SELECT * FROM users WHERE id = ?', [db()->lastInsertId()])->fetch()), 'Account created');
