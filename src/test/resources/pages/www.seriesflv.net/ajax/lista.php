<ul><li><a class="on over" href="/serie/lost.html">
<div class="left">
<img class="thumb" src="/img/lost.jpg" alt="">Lost</div>
<div class="rigth over">
<div class="left op">
<span>6</span></div></div></a></li>
<li><a class="on over" href="/serie/fringe.html">
<div class="left">
<img class="thumb" src="/img/fringe.jpg" alt="">Fringe &amp; co</div>
<div class="rigth over">
<div class="left op">
<span>5</span></div></div></a></li></ul>
