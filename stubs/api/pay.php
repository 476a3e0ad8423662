<?php
// Stand-in for the app's backend: pay.php, the payment page pay_create.php points at. The stand-in
// has no payment gateway, so the page only says so.
header('Content-Type: text/html; charset=utf-8');
$oid = htmlspecialchars($_GET['order_id'] ?? '');
echo "<!doctype html><meta name=viewport content='width=device-width'><title>Payment</title>",
    "<h1>Payment is not available</h1><p>Order $oid cannot be paid here. Return to the app.</p>";
