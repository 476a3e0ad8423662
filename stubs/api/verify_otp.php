<?php
// Stand-in for the app's backend: verify_otp.php (email, otp) checks the code send_otp.php made.
require __DIR__ . '/_lib.php';

$email = trim(p('email', ''));
$row = q('SELECT code FROM otps WHERE email = ?', [$email])->fetch();
if (!$row || $row['code'] !== trim(p('otp', ''))) fail('Invalid OTP');
q('DELETE FROM otps WHERE email = ?', [$email]);
ok(null, 'Email verified');
