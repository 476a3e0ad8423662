<?php
// Stand-in for the app's backend: pay_verify.php (order_id). The billing stand-in never receives a
// payment, so every order stays pending.
require __DIR__ . '/_lib.php';

user();
fail('Payment not received yet', ['status' => 'pending']);
