<?php
// Stand-in for the app's backend: send_otp.php (email) makes a 6-digit signup code and, standing in
// for the mail service, appends the mail to the outbox file ($STUB_OUTBOX, default stubs/outbox.txt).
require __DIR__ . '/_lib.php';

$email = trim(p('email', ''));
if (!filter_var($email, FILTER_VALIDATE_EMAIL)) fail('Please enter a valid email address');
$code = sprintf('%06d', random_int(0, 999999));
q('INSERT OR REPLACE INTO otps (email, code, created_at) VALUES (?, ?, ?)', [$email, $code, now()]);
file_put_contents(getenv('STUB_OUTBOX') ?: __DIR__ . '/../outbox.txt', "To: $email  Code: $code\n", FILE_APPEND | LOCK_EX);
ok(null, 'OTP sent to your email');
