<?php
// Stand-in for the app's backend: trial.php. The billing stand-in offers no trial, so it always refuses.
require __DIR__ . '/_lib.php';

user();
fail('No trial available');
